#!/bin/sh
# Run by Maven in generate-sources with the AAR files (':'-separated): puts each AAR's classes into
# target/classes and, with aapt v1, writes R.java for the app and the AARs and target/resources.ap_.
set -e
A=target/aar
rm -rf $A target/maven-status  # stale R ids are inlined in app classes: make javac recompile them
mkdir -p $A target/classes target/generated-sources/r
S= P=
for f in $(echo "$1" | tr : ' '); do
  d=$A/$(basename $f .aar)
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d target/classes; done
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# aapt v1 rejects some AAR resources: rewrite them
find $A -path '*/res/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's|"@id/|"@+id/|g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  $([ ! -d src/main/assets ] || echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${P#:} -J target/generated-sources/r -F target/resources.ap_
