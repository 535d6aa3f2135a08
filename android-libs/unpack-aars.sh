#!/bin/sh
# Takes each AAR in aars/ apart into aar/<name>/ (classes.jar, res/, R.txt, AndroidManifest.xml), fixes the res copies
# for aapt v1 (fix-res.py), and unpacks every classes.jar into classes/.
set -e
out=$(pwd)
here=$(cd "$(dirname "$0")" && pwd)
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar/$name" && cd "aar/$name"
  jar xf "$out/$f"
  [ -d res ] && python3 "$here/fix-res.py" res
  cd "$out/classes"
  [ -f "$out/aar/$name/classes.jar" ] && jar xf "$out/aar/$name/classes.jar"
  for j in "$out/aar/$name"/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done
  cd "$out"
done
rm -rf classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
