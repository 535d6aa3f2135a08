#!/bin/sh
# R for the app, each library and each package of the code that has its own R, and the resource APK, with Debian's aapt.
# $1: the module's target directory.
set -e
out="$1"
libs=../android-libs/target/aar
# Packages of the first commit whose code imports or uses an R of its own: r-packages.txt, one a line.
own=$(grep -v '^#' r-packages.txt | paste -sd: -)
res="-S ../src/main/res"
pkgs="$own"
for d in "$libs"/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" -M ../src/main/AndroidManifest.xml $res \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
