#!/usr/bin/env bash
# Runs the command it is given (e.g. mvn test) with the backend stand-in up: makes the stand-in's
# self-signed certificate and the trust store the app's JVM uses (in .backend/), starts
# Backend.java on 127.0.0.1:80 and :443, and stops it again when the command ends.
set -e
cd "$(dirname "$0")/../.."
keys=.backend
if [ ! -f $keys/truststore.p12 ]; then
    mkdir -p $keys
    keytool -genkeypair -keystore $keys/keystore.p12 -storetype PKCS12 -storepass bijenradar \
        -alias backend -keyalg RSA -validity 3650 -dname CN=app.honeymap.example \
        -ext SAN=dns:app.honeymap.example,dns:app.service.example,dns:app.flowermap.example
    keytool -exportcert -keystore $keys/keystore.p12 -storepass bijenradar -alias backend -file $keys/backend.crt
    keytool -importcert -noprompt -keystore $keys/truststore.p12 -storetype PKCS12 -storepass bijenradar \
        -alias backend -file $keys/backend.crt
fi
java stubs/backend/Backend.java src/main/assets/json $keys/keystore.p12 bijenradar > $keys/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
for i in $(seq 150); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $backend 2>/dev/null || { cat $keys/backend.log; exit 1; }
    sleep 0.2
done
"$@"
