#!/usr/bin/env bash
# Starts the MIDlet in the MicroEmulator window (240x320), on a copy of the sample phone folder
# (stubs/phone) so no run writes into the repository, with HTTP going to the portal stand-in.
#   PHONE=dir   reuse a phone folder (its songs and record stores stay between runs)
#   PORT=n      the portal stand-in's port (default 8089)
set -e
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] || mvn -q -DskipTests package
PHONE=${PHONE:-$(mktemp -d)}
[ -d "$PHONE/.microemulator" ] || cp -r stubs/phone/. "$PHONE/"
echo "phone folder: $PHONE"
exec java -Duser.home="$PHONE" -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="${PORT:-8089}" \
  -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
  --resizableDevice 240 320 --appclassloader system --impl org.microemu.cldc.file.FileSystem com.sohu.ui.Main
