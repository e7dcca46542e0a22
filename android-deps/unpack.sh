#!/usr/bin/env bash
# Unpacks every AAR on the classpath that maven-dependency-plugin wrote: classes into target/classes, resources and
# manifests under target/aars, and lists in target/aars.txt each library's res dir and package for aapt.sh.
set -euo pipefail
cd "$(dirname "$0")/target"
if [ -f unpacked.stamp ] && cmp -s classpath.txt unpacked.stamp; then exit 0; fi
rm -rf aars aars.txt && mkdir -p aars classes
tr ':' '\n' < classpath.txt | grep '\.aar$' | while read -r aar; do
  dir=aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes; fi
  done
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) rejects a few newer constructs: <id> tags, -v30+ qualifiers and android:lStar.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
      /<attr name="android:lStar"\s*\/>/d; s/ android:lStar="[^"]*"//g' {} +
  fi
  if [ -n "$pkg" ] && { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then
    echo "$PWD/$dir/res $pkg" >> aars.txt
  fi
done
cp classpath.txt unpacked.stamp
