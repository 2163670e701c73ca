#!/usr/bin/env bash
# Makes R for the app and for each AAR's package, and the resource package (.ap_) that Robolectric
# loads, with Debian's aapt against Debian's framework-res.apk. Usage: aapt.sh <project dir>
set -euo pipefail
base=$1
out=$base/target
args=()
pkgs=()
for d in "$base"/aars/target/aar/*/; do
  # The old support library is there for its classes only: its resources clash with AndroidX's.
  case "$d" in */com.android.support.*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/gen" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$out/gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.daltavex.allfree
EOT
