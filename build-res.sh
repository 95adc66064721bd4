#!/bin/sh
# Makes the R classes and target/resources.ap_ with Debian's aapt2: each AAR's res and the
# project's src/main/res are compiled, then linked against framework-res.apk.
# Usage: sh build-res.sh <target dir> <framework-res.apk>
set -e
t="$1"; framework="$2"; base=$(cd "$(dirname "$0")" && pwd)
flat="$t/flat"; rm -rf "$flat" "$t/generated-sources/r"; mkdir -p "$flat" "$t/generated-sources/r"
# R packages that the code uses, beside the application's own
packages="com.belletec.sdk.resource com.belletec.sdk.core com.belletec.sdk.base com.belletec.sdk.login
com.belletec.sdk.compliance com.belletec.sdk.privacy com.belletec.sdk.usercenter com.belletec.sdk.wechat
com.belletec.sdk.mediapicker com.belletec.sdk.main com.belletec.sdk.customer com.belletec.sdk.phone com.syvora.game"
overlays=""
for d in "$t"/aar/*/; do
  n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] && packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  [ -d "$d/res" ] || continue
  # API 29's aapt2 doesn't know android:lStar
  [ -f "$d/res/values/values.xml" ] && sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$d/res/values/values.xml"
  aapt2 compile --dir "$d/res" -o "$flat/$n.zip"
  overlays="$overlays -R $flat/$n.zip"
done
aapt2 compile --dir "$base/src/main/res" -o "$flat/project.zip"
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
# the stand-ins' own assets (stubs/assets)
[ -d "$base/stubs/assets" ] && assets="$assets -A $base/stubs/assets"
extra=$(echo $packages | tr ' ' '\n' | sort -u | grep -v '^$' | paste -sd: -)
aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --java "$t/generated-sources/r" --extra-packages "$extra" \
  $assets $overlays -R "$flat/project.zip"
