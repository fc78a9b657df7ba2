#!/usr/bin/env bash
# Unpacks the AARs that maven copied to target/aars, runs Debian's aapt over the app's and the
# libraries' resources, and writes what the tests need: Robolectric's test config, the portal's
# key store and the hosts file that points the portal's hostnames at this machine.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # androidx.core (for flexbox) redefines support-compat's attributes: its R is made from theirs
        case "$dir" in */androidx.core.*) ;; *) res_args+=(-S "$dir/res") ;; esac
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lantatix.login.hadia
PROPS
[ -f "$T/portal.p12" ] || keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.portal.example -ext SAN=dns:www.portal.example,dns:www.alumni-portal.example \
    -keystore "$T/portal.p12" -storetype PKCS12 -storepass portal1 -keypass portal1 >/dev/null 2>&1
echo "127.0.0.1 www.portal.example www.alumni-portal.example www.alumni.example www.app-host.example files.example localhost" > "$T/hosts"
