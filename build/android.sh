#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class path, makes R and the resource apk with aapt, writes Robolectric's
# test_config.properties and the stand-in servers' self-signed certificate.
set -e
t=$PWD/target
res="" pkgs=""
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case $(basename "$a") in
    androidx.test*) c=$t/test-classes ;;
    *) c=$t/classes
       [ -d "$d/res" ] && res="$res -S $d/res"
       pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)" ;;
  esac
  mkdir -p "$c"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$c"
done
mkdir -p "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J "$t/generated-sources/r" --extra-packages "${pkgs#:}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.Cymefen.trainpnrstatus
CONF
[ -f "$t/stub.p12" ] || keytool -genkeypair -keystore "$t/stub.p12" -storetype PKCS12 -storepass changeit \
  -alias stub -keyalg RSA -dname CN=stub -validity 3650 \
  -ext SAN=dns:enquiry.indianrail.gov.in,dns:erail.in,dns:railenquiry.in >/dev/null 2>&1
