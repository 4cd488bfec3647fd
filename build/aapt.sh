#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, compiles the resources with aapt v1
# under the fixed ids of the checked-in R.java, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() packages=()
for scope in compile runtime provided test; do
  [ -d "$T/aar/$scope" ] || continue
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
gen="$T/generated-sources/aapt/com/elralio/alarm/R.java"
# Every id of the checked-in R.java must come out of aapt unchanged.
fields() { python3 - "$1" <<'PY'
import re, sys
cls = None
for line in open(sys.argv[1], encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m: cls = m.group(1)
    m = re.search(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m: print(f'{cls}.{m.group(1)}={int(m.group(2), 0)}')
PY
}
missing=$(comm -23 <(fields src/main/java/com/elralio/alarm/R.java | sort) <(fields "$gen" | sort))
if [ -n "$missing" ]; then
  echo "aapt's ids differ from R.java for:"; echo "$missing"; exit 1
fi
rm "$gen"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$(pwd)/$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
