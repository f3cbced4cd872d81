#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources), after the AARs are copied
# to target/aar/<scope>/. It puts each library's classes beside the app's (test-scope ones beside
# the tests'), runs aapt over the app's and the libraries' resources to make R for every package
# and target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-unpacked $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for scope in $t/aar/*/; do
    scope=$(basename "$scope")
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        d=$t/aar-unpacked/$scope/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ "$scope" = test ] && continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=rensarel.com.rensarel
PROPS
