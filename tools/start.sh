#!/bin/bash
# Starts the stub central and gateway (stubs/server.py) on a free local port, then MainActivity
# under Robolectric pointed at it; prints the first screen's texts and writes target/screen.png.
set -eu
cd "$(dirname "$0")/.."
PORT=${PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
mkdir -p target
python3 stubs/server.py "$PORT" > target/stub.log 2>&1 &
STUB=$!
trap 'kill $STUB; echo "stub log:"; cat target/stub.log' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.server="http://127.0.0.1:$PORT/" | grep -E 'First screen|Screenshot'
