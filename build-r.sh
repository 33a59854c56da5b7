#!/bin/bash
# Makes R (prirelor.gmmp.classic.R and the R of each library with resources) and target/resources.ap_
# with Debian's aapt, from src/main/res, the libraries' unpacked AARs ($1) and the ViewPagerIndicator apklib ($2).
set -e
aars=$1; apklib=$2; target=$3
cd "$(dirname "$0")"
args=(-S src/main/res)
pkgs=()
for lib in "$apklib" "$aars"/*/; do
  lib=${lib%/}
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] || continue
  args+=(-S "$lib/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
