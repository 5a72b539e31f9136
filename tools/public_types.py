#!/usr/bin/env python3
"""Writes a public.xml that gives every resource type present one public entry at its own type id.

aapt (v1) numbers types itself unless public.xml pins them; once src/main/res/values/public.xml pins
some resources, every type needs a pinned id or aapt fails ("First type is not attr!"). The types that
the committed code fixes keep their ids; every other type present takes the next free id from 0x05 up.

Usage: public_types.py OUT_XML COMMITTED_VALUES_DIR RES_DIR...  (pins: COMMITTED_VALUES_DIR/public*.xml)
"""
import glob
import os
import sys
import xml.etree.ElementTree as ET

FIXED = {'attr': 0x04, 'color': 0x06, 'dimen': 0x07, 'id': 0x0a, 'style': 0x14}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable'}


def types_in(res_dir, found):
    for sub in sorted(os.listdir(res_dir)):
        path = os.path.join(res_dir, sub)
        if not os.path.isdir(path):
            continue
        kind = sub.split('-')[0]
        for name in sorted(os.listdir(path)):
            if kind != 'values':
                found.setdefault(kind, name.split('.')[0])
                continue
            try:
                root = ET.parse(os.path.join(path, name)).getroot()
            except ET.ParseError:
                continue
            for el in root.iter():
                rname = el.get('name')
                if not rname or el.tag == 'public':
                    continue
                if el.tag == 'item':
                    kind_of = el.get('type')
                elif el.tag == 'declare-styleable':
                    continue
                else:
                    kind_of = VALUE_TAGS.get(el.tag)
                if kind_of and not rname.startswith('android:'):
                    found.setdefault(kind_of, rname)


def main():
    out, committed, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
    found = {}
    for res_dir in res_dirs:
        if os.path.isdir(res_dir):
            types_in(res_dir, found)
    pinned = {el.get('type') for path in glob.glob(os.path.join(committed, 'public*.xml'))
              for el in ET.parse(path).getroot() if el.tag == 'public'}
    used = set(FIXED.values()) | {0x01, 0x02, 0x03}
    lines = []
    next_id = 0x05
    for kind in sorted(found):
        if kind in FIXED:
            type_id = FIXED[kind]
        else:
            while next_id in used:
                next_id += 1
            type_id = next_id
            used.add(type_id)
        if kind in pinned:
            continue
        lines.append('    <public type="%s" name="%s" id="0x7f%02x0000"/>' % (kind, found[kind], type_id))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))


if __name__ == '__main__':
    main()
