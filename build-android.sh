#!/usr/bin/env bash
# Android step of the Maven build (no Android SDK, no Gradle): puts the classes of the AAR files
# that maven-dependency-plugin copied to <target>/aars/{main,test} on the class paths, and runs
# Debian's aapt on src/main/res and the AARs' resources to make R.java and resources.ap_.
# Usage: build-android.sh <project.build.directory>
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
OUT=$(mkdir -p "$1" && cd "$1" && pwd)
GEN=$OUT/generated-sources/aapt
APK=$OUT/android/resources.ap_
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN" "$OUT/android"

res_args=()
packages=()
shopt -s nullglob
for scope in main test; do
  dest=$OUT/classes; [ $scope = test ] && dest=$OUT/test-classes
  for file in "$OUT"/aars/$scope/*.aar; do
    aar=$file.d
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    # META-INF stays: its .kotlin_module files let kotlinc find top-level functions such as viewModels()
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do unzip -qo "$jar" -d "$dest"; done
    if [ -d "$aar/res" ]; then
      # aapt v1 rejects the short form <id name="x"/>
      find "$aar/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$aar/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$APK" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

# Robolectric reads where the manifest and the binary resources are from the test class path
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=com.ixlevio
PROPS
