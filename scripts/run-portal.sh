#!/usr/bin/env bash
# Starts the portal stand-in (stubs/portal) on 127.0.0.1, port $1 (default 8089).
set -e
cd "$(dirname "$0")/.."
[ -f target/classes/portal/PortalServer.class ] || mvn -q -DskipTests package
exec java -Dfile.encoding=UTF-8 -cp target/classes portal.PortalServer "${1:-8089}" stubs/portal/data
