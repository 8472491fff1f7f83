# Compiles the app's and the AARs' resources with aapt (R classes and the resource package that
# Robolectric loads) and puts each AAR's classes on the class path (target/classes).
set -euo pipefail
base=$1; out=$2; fw=$3; gen=$out/generated-sources/r
rm -rf "$gen" "$out/aar"; mkdir -p "$gen" "$out/classes" "$out/aar/test"
for f in "$out"/aar-files/test/*.aar; do
	if [ -f "$f" ]; then unzip -p "$f" classes.jar > "$out/aar/test/$(basename "$f" .aar).jar"; fi
done
resargs=(); pkgs=(qsbk.app.core)
for f in "$out"/aar-files/main/*.aar; do
	d=$out/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes"; fi
	for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi; done
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		resargs+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${resargs[@]}" -A "$base/src/main/assets" -I "$fw" -J "$gen" \
	-F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
