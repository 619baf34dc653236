#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes into target/classes, compiles all resources with Debian's aapt v1, and
# writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r $T/res-out
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/res-out $T/classes

RES_ARGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
done
# The hand-written androidx/cardview/R.java of the first commit is that library's R.
rm -f $T/classes/androidx/cardview/R.class $T/classes/androidx/cardview/R\$*.class
rm -rf $T/classes/META-INF

python3 tools/fix_aar_res.py $T/aar-unpacked

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --output-text-symbols $T/res-out \
  -F $T/res-out/resources.ap_

python3 tools/swap_types.py $T/res-out/resources.ap_ $T/res-out/R.txt \
  $T/generated-sources/r/com/healthcare/octahealth/R.java
python3 tools/gen_lib_r.py $T/res-out/R.txt $T/aar-unpacked $T/generated-sources/r \
  com.healthcare.octahealth androidx.cardview

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res-out/resources.ap_
android_custom_package=com.healthcare.octahealth
EOF
# A classpath file for compiling single files by hand.
echo "$(cat $T/jar-cp.txt):$PWD/$T/classes" > $T/cp.txt
