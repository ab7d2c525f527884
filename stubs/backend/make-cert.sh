#!/bin/sh
# Makes the backend stand-in's test-only TLS key (stubs/src/main/java/standin/backend) with the
# JDK's keytool: a self-signed certificate naming every host in the hosts file, in
#   OUT/backend.p12     the server's key store (alias backend),
#   OUT/truststore.p12  the certificate alone, for clients (javax.net.ssl.trustStore).
# Both PKCS12 with the password "changeit". Usage: make-cert.sh HOSTS_FILE OUT_DIR
# Nothing is redone while OUT is newer than the hosts file.
set -eu
hosts=$1
out=$2
if [ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt "$hosts" ] && [ "$out/backend.p12" -nt "$hosts" ]; then
    exit 0
fi
mkdir -p "$out"
rm -f "$out/backend.p12" "$out/truststore.p12" "$out/backend.cer"
san=$(grep -v '^[[:space:]]*#' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')
san="${san}ip:127.0.0.1"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=backend.example, O=HVI backend stand-in" -ext "SAN=$san" -ext "EKU=serverAuth" \
    -keystore "$out/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$out/backend.p12" -storetype PKCS12 -storepass changeit \
    -file "$out/backend.cer"
keytool -importcert -noprompt -alias backend -file "$out/backend.cer" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
