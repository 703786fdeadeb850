#!/bin/sh
# Links the app's resources with those of the AndroidX libraries whose views and activities the app
# uses and of the Alipay SDK (aapt2): the resource APK for Robolectric and the R classes of the app and
# of each library.
# usage: link-resources.sh <basedir> <target dir> <framework-res.apk> <app R packages> <AAR dir>
set -e
base=$1; target=$2; framework=$3; packages=$4; aars=$5
work=$target/aapt2
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/flat" "$target/generated-sources/r"
libs=""
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$work/$name"
  (cd "$work/$name" && jar xf "$aar" AndroidManifest.xml res)
  package=$(grep -o 'package="[^"]*"' "$work/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case $package in
    androidx.activity|androidx.core|androidx.fragment|androidx.lifecycle.runtime|androidx.lifecycle.viewmodel|\
    androidx.savedstate|androidx.recyclerview|androidx.constraintlayout.widget|androidx.customview.poolingcontainer|com.alipay.sdk)
      # android:lStar (API 31) is newer than the framework resources linked against here
      sed -i '/android:lStar/d' "$work/$name/res/values/values.xml"
      aapt2 compile --dir "$work/$name/res" -o "$work/flat/$name.zip"
      packages="$packages:$package"
      libs="$libs -R $work/flat/$name.zip";;
  esac
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
# --warn-manifest-validation: <queries> (package visibility, API 30) is newer than those framework resources
aapt2 link --warn-manifest-validation -o "$target/resources.apk" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" --java "$target/generated-sources/r" --auto-add-overlay \
  --extra-packages "$packages" $libs "$work/app.zip"
