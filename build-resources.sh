#!/usr/bin/env bash
# Called by the pom (generate-sources): explodes the AARs that maven-dependency-plugin copied,
# unzips their classes onto the classpath, then has Debian's aapt build R and the resource apk.
# Usage: build-resources.sh <aars dir> <classes dir> <test classes dir> <R dir> <resource apk>
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 r_dir=$4 apk=$5
root=$(cd "$(dirname "$0")" && pwd)

# explode each AAR of $1 and unzip its jars into $2; prints each exploded folder
extract() {
  for aar in "$aars/$1"/*.aar; do
    dir=$aars/exploded/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
    echo "$dir"
  done
}

res=() packages=()
for dir in $(extract main "$classes"); do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  # androidx.cardview's R is committed with fixed ids (src/main/res/values/public.xml)
  if [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done
extract test "$test_classes" > /dev/null

mkdir -p "$r_dir"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$r_dir" -F "$apk"
