#!/usr/bin/env bash
# Unpacks the AARs' classes, packages the resources with aapt (R.java included) and writes the
# file through which Robolectric finds the manifest and the resources; then the config host's files.
set -euo pipefail
base=$1; target=$2
for aar in core monitor; do
  mkdir -p "$target/aar/$aar"
  (cd "$target/aar/$aar" && jar xf ../$aar.aar classes.jar)
done
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/classes/com/android/tools"
(cd "$target/classes" && jar xf ../aar/core/classes.jar androidx)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$target/generated-sources/r"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.p8.dhxjhw"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
  true
} > "$target/classes/com/android/tools/test_config.properties"
# The config hosts (config-primary/-backup.example) resolve to this machine through a JVM hosts
# file, and the stand-in serves them over TLS with this key store, which the JVM also trusts.
echo "127.0.0.1 localhost config-primary.example config-backup.example" > "$target/hosts"
[ -f "$target/stub-tls.p12" ] || keytool -genkeypair -alias stub -keyalg RSA -validity 3650 \
  -dname CN=config-primary.example -ext SAN=dns:config-primary.example,dns:config-backup.example,dns:localhost \
  -storetype PKCS12 -keystore "$target/stub-tls.p12" -storepass stubpass -keypass stubpass
