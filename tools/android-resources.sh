#!/bin/sh
# Does the Android build's part that Maven can't: unpacks the AARs that target/aars holds, puts their
# classes into target/classes (the one folder on every classpath), makes R and the resource apk with
# Debian's aapt, and tells Robolectric where the manifest, resources and assets are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/r"
mkdir -p "$T/aar" "$T/r" "$T/classes" "$T/ids/values" "$T/test-classes/com/android/tools"
res=""
pkgs=""
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    path=$(echo "$pkg" | tr . /)
    # Only packages whose classes use their own R get one: each R.java holds the whole table.
    if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -qa "$path/R\\$"; then
        pkgs="$pkgs:$pkg"
    fi
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        # aapt v1 reads neither <id name=".."/> nor a format on a framework attribute.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    fi
done
# Layouts of the libraries refer to ids ahead of their declaration, which aapt v1 can't resolve.
{
    echo '<resources>'
    grep -rhoa '@id/[A-Za-z0-9_]*' src/main/res "$T"/aar/*/res | sort -u | sed 's|@id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -S "$T/ids" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" \
    --extra-packages "${pkgs#:}" -F "$T/resources.ap_"
javac --release 8 -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.belvovo.mainbible
PROPS
