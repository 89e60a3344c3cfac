#!/usr/bin/env bash
# Does what the Android build tools would do for this Maven build: aapt makes R.java and the
# resource package that Robolectric reads (binary resource mode), and the classes.jar of each AAR
# that Maven resolved is unpacked where javac and the tests find it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res -A src/main/assets -I $FW -F $T/resources.ap_
for scope in main test; do
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        stamp=$T/aars/$(basename "$aar").done
        [ -e "$stamp" ] && continue
        if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
            unzip -p "$aar" classes.jar > $T/aars/classes.jar
            unzip -qo $T/aars/classes.jar -x 'META-INF/*' -d $dest || [ $? -eq 11 ]
        fi
        touch "$stamp"
    done
done
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenravik.fenravik
PROPS
