#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource steps: unpacks the AARs that Maven copied to
# $1/aar, merges their classes into $1/classes, compiles the app's and the libraries' resources
# with Debian's aapt into $1/resources.ap_ and the libraries' R classes into $1/gen, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
A=$1; ROOT=$(cd "$(dirname "$0")" && pwd)
rm -rf "$A/x" "$A/gen" "$A/classes"; mkdir -p "$A/x" "$A/gen" "$A/classes" "$A/test-config/com/android/tools"
S=(-S "$ROOT/src/main/res"); PKGS=()
for aar in "$A"/aar/*.aar; do
  d="$A/x/$(basename "$aar" .aar)"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$A/classes" -x 'META-INF/*.MF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$A/classes" -x 'META-INF/*.MF'; done
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # The API-29 framework that aapt reads lacks android:lStar and the short <id> form.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr name="android:lStar"/<attr name="lStar" format="float"/g' -e 's/ android:lStar="[^"]*"//g' {} +
    S+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$A/gen" -F "$A/resources.ap_"
# The app's own R.java is hand-written and compiled from src/main/java.
rm "$A/gen/ir/alriria/hesab/R.java"
find "$A/gen" -name R.java -exec sed -i 's/ColorStateListItem_lStar/ColorStateListItem_android_lStar/' {} +
cat > "$A/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=ir.alriria.hesab
P
