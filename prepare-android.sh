#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied into target/aar: unpacks them, puts
# their classes on the class paths, makes the R classes and the resources .ap_ with Debian's aapt,
# and tells Robolectric where the manifest and the resources are.
set -eu
for aar in target/aar/*/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in target/aar/main/*/classes.jar; do unzip -qo "$jar" -d target/classes; done
for jar in target/aar/test/*/classes.jar; do unzip -qo "$jar" -d target/test-classes; done

res=(-S src/main/res)
packages=()
for aar in target/aar/main/*/; do
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then res+=(-S "$aar/res"); fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.mellatec.game.gamebooster
PROPERTIES
