#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/aar-classes and
# runs aapt once over the app's, stubs' and libraries' resources: R.java for every package
# (the app's in generated-sources/r, the libraries' in generated-sources/r-libs) and the resource
# apk that Robolectric reads. Called by the pom with the framework apk to link against.
set -e
framework=$1
t=target
mkdir -p $t/aar $t/aar-classes $t/generated-sources/r $t/generated-sources/r-libs
res=(-S src/main/res -S stubs/res)
packages=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $t/aar-classes
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 reads neither <id name=""/>, nor a format on android: attrs, nor forward @id references
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $t/generated-sources/r/* $t/generated-sources/r-libs/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -A src/main/assets -I "$framework" "${res[@]}" --extra-packages "$extra" \
  --custom-package com.allavia.radioapps -J $t/generated-sources/r -F $t/resources.ap_
# only javac needs the libraries' R classes
(cd $t/generated-sources/r && find . -name R.java ! -path './com/allavia/radioapps/*' \
  -exec cp --parents {} ../r-libs/ \; -delete)
