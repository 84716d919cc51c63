#!/bin/bash
# Unpacks the AAR dependencies' classes, then compiles the app's resources with theirs into R classes
# and target/resources.ap_ for Robolectric.
set -e
T=target; rm -rf $T/aar/x $T/generated-sources/r; mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
S=(); P=()
for kind in main test; do
  for a in $T/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/x/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
    if [ $kind = main ] && [ -d $d/res ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
  done
done
pk=$(IFS=:; echo "com.vellerix.store:com.seldevan.common:${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$pk" -F $T/resources.ap_
