#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar (classes onto target/classes) and runs
# Debian's aapt over the SDK's res and the AARs' res: R.java for com.velsavik.sdk.base and each AAR
# package, and target/resources.ap_ that Robolectric reads (src/test/resources/com/android/tools).
set -e
T=target A=target/aar S= P=
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/generated-sources/r
for f in $A/*.aar; do
  d=${f%.aar}
  if [ ! -d $d ]; then
    unzip -qo $f -d $d
    # aapt v1 lacks aapt2's <id name=".."/> and rejects format= on android: attrs
    [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -M 002_sdk/src/main/AndroidManifest.xml -I $FW \
  -S 002_sdk/src/main/res $S -A 002_sdk/src/main/assets --extra-packages ${P#:} \
  -J $T/generated-sources/r -F $T/resources.ap_
