#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, rewrites dagger-android-support and facebook to androidx with jarjar,
# puts the libraries' classes on the class path (target/classes; the test-only ones in target/test-classes), and links
# the app's res/ with every AAR's res/ using Debian's aapt: R classes into target/generated-sources/r, packed resources
# into target/resources.ap_ for Robolectric (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
stamp=$t/aars/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $t/aar-files -newer $stamp -name '*.aar' | head -1)" ]; then
    for aar in $t/aar-files/*.aar; do
        name=$(basename "$aar" .aar)
        rm -rf "$t/aars/$name"
        unzip -q -o "$aar" -d "$t/aars/$name"
        if [[ $name == dagger-android-support-* || $name == facebook-* ]]; then
            # Built on the support library, which androidx replaces.
            printf 'rule %s\n' 'android.support.v4.content.LocalBroadcastManager* androidx.localbroadcastmanager.content.LocalBroadcastManager@1' \
                'android.support.v4.content.** androidx.core.content.@1' 'android.support.v4.app.** androidx.fragment.app.@1' \
                'android.support.v4.view.** androidx.core.view.@1' 'android.support.v7.content.res.** androidx.appcompat.content.res.@1' \
                'android.support.v7.app.** androidx.appcompat.app.@1' 'android.support.customtabs.** androidx.browser.customtabs.@1' \
                'android.support.annotation.** androidx.annotation.@1' > $t/jarjar-rules.txt
            java -cp "$t/tools/*" org.pantsbuild.jarjar.Main process $t/jarjar-rules.txt \
                "$t/aars/$name/classes.jar" "$t/aars/$name/classes-androidx.jar"
            mv "$t/aars/$name/classes-androidx.jar" "$t/aars/$name/classes.jar"
        fi
        dest=$t/classes
        [[ $name == monitor-* ]] && dest=$t/test-classes
        for jar in "$t/aars/$name/classes.jar" "$t/aars/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d $dest
        done
    done
    touch $stamp
fi

res_args=() packages=()
for dir in $t/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_ 2>&1 | grep -v -e "nothing matches overlay file" -e "^$" || true
[ -f $t/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dalmeza
PROPS
