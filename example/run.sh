#!/usr/bin/env bash
# Runs the example: starts the gateway stub on 127.0.0.1, runs example/java/example/AnyCoreExample.java
# under Robolectric with -Dany.gateway pointing at it, prints what came back, stops the stub.
set -e
cd "$(dirname "$0")/.."
PORT=${PORT:-8099}
java stubs/gateway/GatewayStub.java "$PORT" test-app-key > /tmp/anycore-gateway.log 2>&1 &
STUB=$!
trap 'kill $STUB 2>/dev/null; echo "--- gateway stub log"; cat /tmp/anycore-gateway.log' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=AnyCoreExample -Dsurefire.failIfNoSpecifiedTests=false -Dany.gateway="http://127.0.0.1:$PORT"
