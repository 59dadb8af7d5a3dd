#!/bin/sh
# Fax command of the fax device (fax.command, FaxGateway2): called as  fax.sh '/print("<URL>");'
# It fetches the document's URL (served by the http device) and stores the page in the file that
# $FAX_OUT names (default /tmp/fax.html), standing in for printing it to the fax client.
url=$(printf '%s' "$1" | sed -n 's|^/print("\(.*\)");$|\1|p')
[ -n "$url" ] || { echo "usage: $0 '/print(\"<URL>\");'" >&2; exit 2; }
exec python3 -c 'import sys, urllib.request
page = urllib.request.urlopen(sys.argv[1], timeout=30).read()
open(sys.argv[2], "wb").write(page)' "$url" "${FAX_OUT:-/tmp/fax.html}"
