#!/usr/bin/env bash
# Unpacks the AndroidX and Lottie AARs (classes into the build, res for aapt) and makes R with Debian's aapt.
# Usage: prepare-android.sh <build directory>
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
ex="$target/aar-ex"
rm -rf "$ex"; mkdir -p "$ex" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  dir="$ex/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$target/classes"
  [ -e "$target/aars/main/$name.aar" ] || out="$target/test-classes"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qq -o "$dir/classes.jar" -d "$out"; rm -f "$out/module-info.class"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = "$target/classes" ]; then
    # aapt 1 does not know the <id name=".."/> form of newer AARs
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkg="$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=""
if [ ${#packages[@]} -gt 0 ]; then extra="$(IFS=:; echo "${packages[*]}")"; fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
