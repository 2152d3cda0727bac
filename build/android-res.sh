#!/usr/bin/env bash
# Prepares an Android module for the JVM build: unpacks the AARs that Maven copied
# (classes into target/classes, test-only ones into target/test-classes), links the
# module's resources with the AARs' through Debian's aapt into R classes and a resource
# APK, and writes Robolectric's test_config.properties pointing at them.
# Usage: android-res.sh <module dir> <R package> [extra R packages, colon separated]
set -euo pipefail
mod=$(cd "$1" && pwd); pkg=$2; extra=${3:-}
t=$mod/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools"
resargs=(-S "$mod/src/main/res")
pkgs=$extra
unpack() { # aar file, classes dest
  local a=$1 dest=$2 name d
  name=$(basename "$a" .aar); d=$t/aar-unpacked/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
    [ -f "$d/classes.jar" ] && (cd "$dest" && unzip -qo "$d/classes.jar" -x 'META-INF/*' >/dev/null || true)
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && unzip -qo "$j" -x 'META-INF/*' >/dev/null || true); done
    touch "$d/.done"
  fi
}
for a in "$t"/aar/*.aar; do
  [ -f "$a" ] || continue
  unpack "$a" "$t/classes"
  d=$t/aar-unpacked/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs=${pkgs:+$pkgs:}$p
done
for a in "$t"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$t/aar/$(basename "$a")" ] && continue
  unpack "$a" "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M "$mod/src/main/AndroidManifest.xml" "${resargs[@]}" \
  -I "$fw" -J "$t/generated-sources/r" ${pkgs:+--extra-packages "$pkgs"} -F "$t/resources.ap_"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$mod/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
