#!/usr/bin/env bash
# Compiles the app's resources with the libraries' (listed by android-deps/unpack.sh) into target/resources.ap_, which
# Robolectric reads, and writes the libraries' R classes; the app's own R.java is the one in src/main/java.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
args=() pkgs=()
while read -r res pkg; do
  if [ -d "$res" ]; then args+=(-S "$res"); fi
  pkgs+=("$pkg")
done < android-deps/target/aars.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$gen/com/ralmelin/qrcode/R.java"
