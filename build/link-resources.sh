#!/usr/bin/env bash
# Unpacks the AAR libraries, links their resources with the app's into com.pridera.tw.R
# (Debian's aapt), and tells Robolectric where the manifest and resource package are.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/aar-jars"
mkdir -p "$T/aar" "$T/aar-jars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=()
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && cp "$T/aar/$n/classes.jar" "$T/aar-jars/$n.jar"
  for j in "$T/aar/$n"/libs/*.jar; do [ -f "$j" ] && cp "$j" "$T/aar-jars/$n-$(basename "$j")"; done
  if [ -d "$T/aar/$n/res" ] && [ -n "$(ls -A "$T/aar/$n/res")" ]; then
    res+=(-S "$T/aar/$n/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.pridera.tw
PROPS
