#!/usr/bin/env python3
"""Fixes a library's res/ copy for aapt v1: <id name=.../> becomes <item type="id" .../>, the android:lStar
attribute goes, android: attrs lose their format, a fraction dimen becomes an item, API 30+ folders go, @id/ becomes @+id/ outside values, and each <macro> is inlined where @macro/ names it."""
import os, re, shutil, sys

res = sys.argv[1]
for d in os.listdir(res):  # the framework that aapt links against is API 29
    if re.search(r'-v(3\d|[4-9]\d)\b', d):
        shutil.rmtree(os.path.join(res, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
macros = {}
texts = {}
for p in files:
    t = open(p, encoding='utf-8').read()
    for m in re.finditer(r'<macro name="([^"]*)"\s*>(.*?)</macro>\s*', t, re.S):
        macros[m.group(1)] = m.group(2).strip()
    texts[p] = t
for p, t in texts.items():
    n = re.sub(r'<macro name="[^"]*"\s*>.*?</macro>\s*', '', t, flags=re.S)
    if '/values' in p:
        n = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', n)
        n = re.sub(r'.*android:lStar.*\n', '', n)
        n = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', n)
        n = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', n)
    else:  # ids named before the line that makes them
        n = n.replace('"@id/', '"@+id/')
    for _ in range(3):  # a macro may name another
        n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), n)
    if n != t:
        open(p, 'w', encoding='utf-8').write(n)
