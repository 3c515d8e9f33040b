#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar, puts
# their classes in target/classes, and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r
res=() packages=com.lb.materialdesigndialog
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && python3 -m zipfile -e "$aar" "$dir"
  [ ! -f "$dir/classes.jar" ] || python3 -m zipfile -e "$dir/classes.jar" classes
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "$packages" \
  -F resources.ap_
