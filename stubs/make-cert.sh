#!/usr/bin/env bash
# Makes the certificate of the public-services stand-in (stubs/src/stubs/PublicServices.java):
#   <outdir>/public-services.p12  key pair + certificate (for -Dstubs.keystore)
#   <outdir>/truststore.p12       the certificate only (for -Djavax.net.ssl.trustStore)
# Both use the password "changeit". Does nothing when both stores already exist.
set -euo pipefail
out="${1:?usage: make-cert.sh <outdir>}"
pass=changeit
if [ -f "$out/public-services.p12" ] && [ -f "$out/truststore.p12" ]; then exit 0; fi
mkdir -p "$out"
rm -f "$out/public-services.p12" "$out/truststore.p12" "$out/public-services.crt"
keytool -genkeypair -alias public-services -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=public-services stand-in" \
  -ext "SAN=dns:api.open-meteo.com,dns:date.nager.at,dns:icanhazdadjoke.com,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$out/public-services.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias public-services -keystore "$out/public-services.p12" \
  -storepass "$pass" -file "$out/public-services.crt"
keytool -importcert -noprompt -alias public-services -file "$out/public-services.crt" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
