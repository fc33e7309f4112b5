#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class path (target/classes; the test-only androidx.test
# monitor in target/test-classes) and makes R for abs.ga and the AARs with Debian's aapt.
# The packed resources (target/resources.ap_) are what Robolectric runs on.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
for aar in "$T"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$T/aar/$name"
	unzip -q -o "$aar" -d "$dir"
	dest="$T/classes"
	case "$name" in monitor-*) dest="$T/test-classes";; esac
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
	if [ -d "$dir/res" ]; then
		# aapt1 does not know aapt2's <id name="x"/>
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
		res_args+=(-S "$dir/res")
	fi
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages androidx.core:androidx.fragment:androidx.recyclerview:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
