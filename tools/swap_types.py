#!/usr/bin/env python3
"""Swaps resource type ids 0x01 and 0x04 of the app package after aapt v1.

aapt v1 insists that attr is type 0x01, but the first commit's androidx/cardview/R.java holds
attrs at type 0x04. This moves attr to 0x04 (and whatever type aapt gave 0x04 to 0x01) in
resources.arsc, in every compiled XML of the apk, in R.txt and in the generated R.java.

usage: swap_types.py resources.ap_ R.txt R.java
"""
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x04
REF_TYPES = (1, 2, 7, 8)  # reference, attribute, dynamic reference, dynamic attribute


def sw(ref):
    if ref >> 24 == 0x7F and (ref >> 16) & 0xFF in (A, B):
        return (ref & 0xFF00FFFF) | ((B if (ref >> 16) & 0xFF == A else A) << 16)
    return ref


def sw_at(buf, off):
    struct.pack_into("<I", buf, off, sw(struct.unpack_from("<I", buf, off)[0]))


def sw_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        sw_at(buf, off + 4)


def fix_type_chunk(buf, start):
    _, header_size, _ = struct.unpack_from("<HHI", buf, start)
    count, entries_start = struct.unpack_from("<II", buf, start + 12)
    for i in range(count):
        off = struct.unpack_from("<I", buf, start + header_size + 4 * i)[0]
        if off == 0xFFFFFFFF:
            continue
        e = start + entries_start + off
        size, flags = struct.unpack_from("<HH", buf, e)
        if flags & 1:  # a bag: parent, count, then (name, value) pairs
            sw_at(buf, e + 8)
            n = struct.unpack_from("<I", buf, e + 12)[0]
            m = e + size
            for _ in range(n):
                sw_at(buf, m)
                sw_value(buf, m + 4)
                m += 12
        else:
            sw_value(buf, e + size)


def fix_arsc(data):
    buf = bytearray(data)
    _, header_size, _ = struct.unpack_from("<HHI", buf, 0)
    pos = header_size
    while pos < len(buf):
        ctype, chs, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:
            pkg_id = struct.unpack_from("<I", buf, pos + 8)[0]
            type_strings = struct.unpack_from("<I", buf, pos + 8 + 4 + 256)[0]
            if pkg_id == 0x7F:
                sp = pos + type_strings
                sp_hs = struct.unpack_from("<H", buf, sp + 2)[0]
                oa, ob = sp + sp_hs + 4 * (A - 1), sp + sp_hs + 4 * (B - 1)
                va, vb = struct.unpack_from("<I", buf, oa)[0], struct.unpack_from("<I", buf, ob)[0]
                struct.pack_into("<I", buf, oa, vb)
                struct.pack_into("<I", buf, ob, va)
            inner = pos + chs
            while inner < pos + csize:
                itype, _, isize = struct.unpack_from("<HHI", buf, inner)
                if pkg_id == 0x7F and itype in (0x0201, 0x0202):
                    tid = buf[inner + 8]
                    if tid in (A, B):
                        buf[inner + 8] = B if tid == A else A
                if itype == 0x0201:
                    fix_type_chunk(buf, inner)
                inner += isize
        pos += csize
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    if len(buf) < 8 or struct.unpack_from("<H", buf, 0)[0] != 0x0003:
        return data
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, chs, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + chs, pos + csize, 4):
                sw_at(buf, off)
        elif ctype == 0x0102:  # start element
            ext = pos + chs
            astart, asize, acount = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(acount):
                sw_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:  # CDATA
            sw_value(buf, pos + chs + 4)
        pos += csize
    return bytes(buf)


def swap_hex(text):
    return re.sub(r"0x7f0([14])([0-9a-f]{4})",
                  lambda m: "0x7f0%s%s" % ("4" if m.group(1) == "1" else "1", m.group(2)), text)


def main():
    apk, rtxt, rjava = sys.argv[1:4]
    with zipfile.ZipFile(apk) as z:
        entries = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(apk, "w") as z:
        for info, data in entries:
            if info.filename == "resources.arsc":
                data = fix_arsc(data)
            elif info.filename.endswith(".xml"):
                data = fix_xml(data)
            z.writestr(info, data)
    for path in (rtxt, rjava):
        with open(path) as fh:
            text = fh.read()
        with open(path, "w") as fh:
            fh.write(swap_hex(text))


if __name__ == "__main__":
    main()
