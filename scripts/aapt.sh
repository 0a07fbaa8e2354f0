#!/usr/bin/env bash
# Android build step for Maven: unpacks each AAR's classes into target/classes, makes R and the
# resource APK with Debian's aapt (app res first, then every AAR's res), and points Robolectric at the APK.
# $1: the AARs' paths, ':'-joined (maven-dependency-plugin build-classpath).
set -e
fw=/usr/share/android-framework-res/framework-res.apk stamp=target/aapt.stamp
# Up to date: the same AARs, and no resource or manifest changed since the last run.
[ -f $stamp ] && [ "$(cat $stamp)" = "$1" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $stamp)" ] && exit 0
out=target/aar gen=target/generated-sources/r
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  d=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" -I $fw \
  --extra-packages "$extra" -J "$gen" -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
echo "$1" > $stamp
