#!/usr/bin/env bash
# Called by the build (generate-sources) with the paths of the AAR dependencies: unzips each
# AAR and its classes into target/, then lets aapt make R (for com.hm.mrjb, com.zm.sport_zy and
# each AAR package, one set of ids) and the resource apk that Robolectric reads.
set -e
t=target; gen=$t/generated-sources/r
mkdir -p $gen $t/classes/com/android/tools
res=(); pkgs=com.zm.sport_zy
for aar in "$@"; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  # aapt v1 does not read these newer forms
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
# written by a Kotlin newer than 1.7, which cannot read it; no top-level function of it is used
rm -f $t/classes/META-INF/runner_monitor_*.kotlin_module
aapt package -f -m -J $gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages $pkgs -F $t/res.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.hm.mrjb\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/res.ap_" > $t/classes/com/android/tools/test_config.properties
