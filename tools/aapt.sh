#!/usr/bin/env bash
# Build step (run by the pom at generate-sources): puts the unpacked AARs' classes
# in target/aar-classes, and has Debian's aapt make R (app, extra packages, libraries)
# and the resource package that Robolectric's binary resource mode reads.
set -euo pipefail
target=$(cd "${1:-target}" 2>/dev/null && pwd || { mkdir -p "${1:-target}"; cd "${1:-target}"; pwd; })
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: copied .aar files, $2: one folder each
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    dir="$2/$(basename "$aar" .aar)"
    sum=$(md5sum < "$aar")
    [ -f "$dir/.md5" ] && [ "$(cat "$dir/.md5")" = "$sum" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; echo "$sum" > "$dir/.md5"
    touch "$2/.changed"
  done
}
unpack "$target/aar-files" "$target/aars"
# apklibs (source + res): their sources, less the parts the app doesn't use that need APIs Android removed
for apklib in "$target"/aar-files/*.apklib; do
  [ -f "$apklib" ] || continue
  dir="$target/aars/$(basename "$apklib" .apklib)"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$apklib" -d "$dir"
  mkdir -p "$target/generated-sources/apklib"; cp -r "$dir/src/." "$target/generated-sources/apklib/"
done
find "$target/generated-sources/apklib" \( -name 'PullToRefreshWebView*.java' -o -path '*/extras/*' \) -delete 2>/dev/null || true
unpack "$target/test-aar-files" "$target/test-aars"

merge() { # $1: unpacked aars, $2: class folder
  [ -d "$1" ] || return 0
  if [ ! -f "$2/.done" ] || [ -f "$1/.changed" ]; then
    rm -rf "$2"; mkdir -p "$2"
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" >/dev/null 2>&1 || true; }
    done
    rm -rf "$2/META-INF" "$1/.changed"; touch "$2/.done"
  fi
}
merge "$target/aars" "$target/aar-classes"
merge "$target/test-aars" "$target/test-aar-classes"

res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && packages+=("$pkg")
done
extra=$(cat tools/extra-packages.txt 2>/dev/null | grep -v '^#' | tr '\n' ':' || true)
extra="$extra$(IFS=:; echo "${packages[*]}")"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# the app keeps its own Manifest class (the permission the manifest declares)
rm -f "$target/generated-sources/r/com/evneren/gugu/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.evneren.gugu
PROPS
