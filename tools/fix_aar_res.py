#!/usr/bin/env python3
"""Rewrites aapt2-only syntax in unpacked resource folders so that Debian's aapt v1 reads them.

usage: fix_aar_res.py DIR
- values: <id name="x"/> becomes <item type="id" name="x"/>; format= is dropped from
  <attr name="android:..."> inside declare-styleable; <macro> and <overlayable> are dropped.
- other XML: "@id/x" becomes "@+id/x", so that a use before the declaration is accepted.
- folders for API 30 and up hold attributes the API 29 framework lacks: they are removed.
"""
import os
import re
import shutil
import sys


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<overlayable\b.*?</overlayable>', '', text, flags=re.S)
    return text


def main():
    top = sys.argv[1]
    for root, dirs, files in os.walk(top):
        for d in list(dirs):
            m = re.search(r'-v(\d+)$', d)
            if m and int(m.group(1)) >= 30:
                shutil.rmtree(os.path.join(root, d))
                dirs.remove(d)
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(root, f)
            values = os.path.basename(root).startswith("values")
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = fix_values(text) if values else text.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


if __name__ == "__main__":
    main()
