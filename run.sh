#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in installed, on the current DISPLAY.
# "./run.sh test" runs the tests inside the IDE under Xvfb instead; it prints
# "N passed, N failed" and exits non-zero when a test fails.
set -euo pipefail
cd "$(dirname "$0")"
jar=target/com.gartaro.jseditor-1.0.0.jar
if [ ! -f "$jar" ] || [ -n "$(find pom.xml host/pom.xml plugin.xml META-INF src stubs resources icons -newer "$jar" -print -quit)" ]; then
  mvn -B -q -f host/pom.xml install
  mvn -B -q package
fi

mode=${1:-start}
ide=$PWD/target/ide-$mode
# the workspace stays from one start to the next; the tests start from an empty one
rm -rf "$ide/configuration"
[ "$mode" = test ] && rm -rf "$ide/workspace"
mkdir -p "$ide/configuration"
plugins=("$PWD/$jar")
[ "$mode" = test ] && plugins+=("$PWD/target/com.gartaro.jseditor-1.0.0-tests.jar")
for b in "$PWD"/target/bundles/*.jar; do
  case "$(basename "$b")" in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue;; esac
  # grep reads the whole manifest: a grep -q that stops early would fail the pipe
  unzip -p "$b" META-INF/MANIFEST.MF 2>/dev/null | grep '^Bundle-SymbolicName' >/dev/null && plugins+=("$b")
done
list=""
for b in "${plugins[@]}"; do
  case "$(basename "$b")" in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start;;
    org.eclipse.core.runtime-*) level=@start;;
    *) level=;;
  esac
  list="$list${list:+,}reference:file:$b$level"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$list" > "$ide/configuration/config.ini"

# the launcher, unlike EclipseStarter, ends the process when the IDE closes
launch=(java -Dosgi.framework="file:$(ls "$PWD"/target/bundles/org.eclipse.osgi-*.jar)"
  -cp "$(ls "$PWD"/target/bundles/org.eclipse.equinox.launcher-*.jar)" org.eclipse.equinox.launcher.Main -install "file:$PWD/target/"
  -configuration "file:$ide/configuration/" -data "$ide/workspace" -consoleLog -clean)
if [ "$mode" = test ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" timeout 900 "${launch[@]}" -application com.gartaro.jseditor.uitest
else
  exec "${launch[@]}" -application org.eclipse.ui.ide.workbench
fi
