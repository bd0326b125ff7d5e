#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the AARs' classes into target/classes, makes the R classes and
# the resource apk with Debian's aapt, writes Robolectric's test_config.properties, and makes the game-server
# stand-in's certificate (127.0.0.1) with the trust store that the app's JVM is started with.
set -eu
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/server
res=(-S src/main/res)
pkgs=()
for file in $T/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "../../$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for file in $T/aar-test/*.aar; do
  mkdir -p $T/test-classes && unzip -p "$file" classes.jar > $T/aar-test/classes.jar
  (cd $T/test-classes && unzip -qo ../aar-test/classes.jar -x 'META-INF/*' 2>/dev/null || true)
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --custom-package com.welmelin.fci \
  ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.welmelin.fci
PROPS
if [ ! -f $T/server/truststore.jks ]; then
  keytool -genkeypair -keystore $T/server/server.jks -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1 2>/dev/null
  keytool -exportcert -keystore $T/server/server.jks -storepass changeit -alias server -file $T/server/server.cer
  keytool -importcert -noprompt -keystore $T/server/truststore.jks -storepass changeit -alias server \
    -file $T/server/server.cer >/dev/null
fi
