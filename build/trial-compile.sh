#!/usr/bin/env bash
# Development aid: compiles the whole tree (excluded files too) with javac into a scratch folder
# and lists the errors, so that the compiler's exclude list in pom.xml can shrink.
# Needs one `mvn generate-sources` first (for target/aars and target/classpath.txt).
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$(mktemp -d)}
[ -f "$root/target/classpath.txt" ] || (cd "$root" && mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null)
mkdir -p "$out/aars" && cp "$root"/target/aars/*.aar "$out/aars/"
bash "$root/build/android.sh" "$out" >/dev/null 2>"$out/aapt.txt" || { cat "$out/aapt.txt"; exit 1; }
find "$root/src/main/java" "$root/stubs/java" "$out/generated-sources/r" -name '*.java' 2>/dev/null > "$out/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -d "$out/classes" \
  -cp "$out/classes:$(cat "$root/target/classpath.txt")" @"$out/sources.txt" > "$out/errors.txt" 2>&1
echo "errors: $(grep -c ': error:' "$out/errors.txt") (full list in $out/errors.txt)"
grep ': error:' "$out/errors.txt" | sed "s|$root/||" | cut -d: -f1 | sort | uniq -c | sort -rn > "$out/files.txt"
echo "files with errors: $(wc -l < "$out/files.txt") (in $out/files.txt)"
