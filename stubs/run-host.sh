#!/usr/bin/env bash
# Starts the app on the host stand-in (HostRunner, Robolectric) with the vendor stand-in server
# (vendor_server.py) on loopback; stops the server when the app stops.
# Usage: bash stubs/run-host.sh [seconds] [latest version] [oldest allowed version]
cd "$(dirname "$0")/.." || exit 1
python3 stubs/vendor_server.py --latest "${2:-1.0.0}" --oldest "${3:-1.0.0}" --tip "Faster start" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -q -B test -Dtest=HostRunner -Dsurefire.failIfNoSpecifiedTests=false -Dhost.seconds="${1:-3600}"
