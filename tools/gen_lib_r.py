#!/usr/bin/env python3
"""Writes each library's R class from its AAR's R.txt, with the final ids of the app's R.txt.

usage: gen_lib_r.py APP_R.txt AAR_UNPACKED_DIR OUT_DIR SKIPPED_PACKAGE...
"""
import os
import re
import sys


def read_rtxt(path):
    rows = {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                rows[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return rows


def main():
    app_r, aars, out, skip = sys.argv[1], sys.argv[2], sys.argv[3], set(sys.argv[4:])
    final = read_rtxt(app_r)
    packages = {}
    for name in sorted(os.listdir(aars)):
        rtxt = os.path.join(aars, name, "R.txt")
        manifest = os.path.join(aars, name, "AndroidManifest.xml")
        if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
            continue
        with open(manifest, encoding="utf-8") as fh:
            pkg = re.search(r'package="([^"]+)"', fh.read()).group(1)
        if pkg in skip:
            continue
        packages.setdefault(pkg, set()).update(read_rtxt(rtxt).keys())
    for pkg, keys in packages.items():
        classes = {}
        for cls, name in sorted(keys):
            if (cls, name) not in final:
                continue
            kind, value = final[(cls, name)]
            jtype = "int[]" if kind == "int[]" else "int"
            classes.setdefault(cls, []).append("    public static final %s %s = %s;" % (jtype, name, value))
        folder = os.path.join(out, *pkg.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as fh:
            fh.write("package %s;\n\npublic final class R {\n" % pkg)
            for cls, rows in sorted(classes.items()):
                fh.write("  public static final class %s {\n%s\n  }\n" % (cls, "\n".join(rows)))
            fh.write("}\n")


if __name__ == "__main__":
    main()
