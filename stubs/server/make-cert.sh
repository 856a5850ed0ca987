#!/bin/sh
# Stand-in for the app's backend: how its TLS files were made. The committed files are used as
# they are; run this only to make them anew (a new key pair, so all three change together).
#   server.p12      the server's key pair (PKCS12, password "standin", alias "standin")
#   truststore.p12  the certificate alone, for -Djavax.net.ssl.trustStore
#   src/main/assets/cert/staffapp.example.20200226.crt  the certificate in PEM, trusted by the app
# The certificate names every host in stubs/hosts.
set -e
cd "$(dirname "$0")"
SAN=$(awk '!/^#/ && NF { printf "%sdns:%s", (n++ ? "," : ""), $2 }' ../hosts)
CRT=../../src/main/assets/cert/staffapp.example.20200226.crt
rm -f server.p12 truststore.p12
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate 2020/02/26 -validity 14610 \
	-dname "CN=www.staffapp.example, O=Stand-in backend" -ext "SAN=$SAN" \
	-keystore server.p12 -storetype PKCS12 -storepass standin -keypass standin
mkdir -p "$(dirname "$CRT")"
keytool -exportcert -rfc -alias standin -keystore server.p12 -storepass standin -file "$CRT"
# The trust store's certificate is stored unprotected, so the JVM reads it with or without
# -Djavax.net.ssl.trustStorePassword.
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
	-importcert -noprompt -alias standin -file "$CRT" -keystore truststore.p12 -storetype PKCS12 -storepass standin
# The S3 and Cognito stand-in (java/standin/Aws.java, port 443): its own key pair, aws.p12, for the
# amazonaws.com names in ../hosts; its certificate is added to the trust store (the AWS SDK's plain
# HTTPS connections use it). The app's asset certificate does not need it.
rm -f aws.p12
AWS_SAN=$(awk '!/^#/ && $2 ~ /amazonaws[.]com$/ { printf "%sdns:%s", (n++ ? "," : ""), $2 }' ../hosts)
keytool -genkeypair -alias aws -keyalg RSA -keysize 2048 -startdate 2020/02/26 -validity 14610 \
	-dname "CN=s3-us-west-2.amazonaws.com, O=Stand-in AWS" -ext "SAN=$AWS_SAN" \
	-keystore aws.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -rfc -alias aws -keystore aws.p12 -storepass standin | \
	keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
	-importcert -noprompt -alias aws -keystore truststore.p12 -storetype PKCS12 -storepass standin
