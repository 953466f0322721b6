#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the Android libraries that Maven fetched
# (aar: classes.jar and res/; apklib: sources and res/) and makes R and the resource
# package with Debian's aapt. Robolectric finds the result through test_config.properties.
set -e
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
L=$T/libs
rm -rf "$L/unpacked" "$L/src" "$T/generated-sources/r"
mkdir -p "$L/unpacked" "$L/src" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(-S "$B/src/main/res")
PACKAGES=""
for f in "$L"/main/*.aar "$L"/main/*.apklib; do
    n=$(basename "$f"); d=$L/unpacked/$n
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PACKAGES="$PACKAGES:$p"
done
# Robolectric's own aars, for the tests only
for f in "$L"/all/*.aar; do
    [ -f "$L/main/$(basename "$f")" ] && continue
    d=$L/unpacked/test-$(basename "$f"); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
# PullToRefresh: its sources without the WebView ones (APIs that SDK 35 dropped)
cp -r "$L/unpacked/library-2.1.1.apklib/src/." "$L/src/"
find "$L/src" -name '*WebView*' -delete
# ViewPagerIndicator: only the circle indicator compiles on SDK 35
mkdir -p "$L/src/com/viewpagerindicator"
cp "$L/unpacked/library-2.4.1.apklib/src/com/viewpagerindicator/"{CirclePageIndicator,PageIndicator}.java "$L/src/com/viewpagerindicator/"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
    "${RES[@]}" --extra-packages "${PACKAGES#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sytatro.VKGroupContent
PROPS
