/*
 * Builds the SAK steps of device authentication for peers that send either a certificate or an
 * unknown-device key exchange. Responses set the peer's public key as the session secret and run
 * CertificateVerifier on the device certification together with the session's own public key. They
 * prepare key material through prepareKey alongside the handler KeyManager's shared-secret task.
 * The challenge makes no cloud calls: it is the handler's confirm message, returned directly.
 */
package app.auth2;

import app.ble.FunctionAdapter;
import app.connection.TaskDispatcher2;
import app.device.proto.CommandResponse;
import app.device.proto.KeyExchange;
import app.device.proto.SecureCommand;
import app.device.proto.ServerMessage;
import app.error.ErrorCode;
import app.mde.device.Command;
import app.mde.device.SecurityContext;
import app.netutil.NetworkUtil;
import app.social.MonitorLock;
import app.protocol.AuthRequest;
import app.social.DispatchingTask;
import app.text.StringUtils;
import app.util.ErrorWithCode;
import auth.CertificateVerifier;
import com.google.protobuf.ByteString;

public final class SakAuthProvider extends ProtocolHandlerBase {

    public final MonitorLock credential;

    public SakAuthProvider(PbProtocolConverter pbProtocolConverter, MonitorLock credentialStore, String label) {
        super(pbProtocolConverter, 3);
        this.credential = credentialStore;
        // Log prefix; for example, label "B" gives "SakAuth(B)".
        this.tag = "SakAuth(" + label + ")";
    }

    @Override
    public final V1.l_2 buildAuthResponse(AuthRequest authRequest, CommandResponse getDeviceCertificateResponse) {
        SecureCommand secureCommand = getDeviceCertificateResponse.getWhatCertificate();
        Command requestCommand = authRequest.command;
        SecurityContext sessionSecurityContext = authRequest.securityContext;
        sessionSecurityContext.setSecret(secureCommand.getPublicKey());

        byte[] publicKey = sessionSecurityContext.getPublicKey();
        // CertificateVerifier mode 1 gets this provider, the peer's certification and the session
        // public key; FunctionAdapter(21) follows it.
        CertificateVerifier certificateVerifier = new CertificateVerifier(this, secureCommand.getDeviceCertification(), publicKey, 1);

        i2.j_2 verifyDeviceTask = new h2.l_2(3, certificateVerifier).k(s2.f_2.c);
        FunctionAdapter toByte = new FunctionAdapter(21);
        i2.h_2 verifyStep = new i2.h_2(verifyDeviceTask, toByte, 1);

        // Here prepareKey gets the peer public key bytes taken straight from the message.
        i2.d createCryptoContextTask = prepareKey(NetworkUtil.toByteArrayOrNull(secureCommand.getPublicKey()));

        V1.l_2 createSharedSecretTask = (V1.l_2) handler.createSharedSecret(sessionSecurityContext, false);
        FunctionAdapter extractSecureData = new FunctionAdapter(20);

        // V1.l_2.n receives the verification, key preparation, shared-secret task and
        // FunctionAdapter(20); TaskDispatcher2 mode 16 then holds the request and its command.
        V1.l_2 combinedTask = V1.l_2.n(verifyStep, createCryptoContextTask, createSharedSecretTask, extractSecureData);
        TaskDispatcher2 dispatcher = new TaskDispatcher2(this, authRequest, requestCommand, 16);
        return new i2.h_2(combinedTask, dispatcher, 0);
    }


    @Override
    public final V1.l_2 buildAuthChallenge(AuthRequest authRequest) {
        // The confirm message is built with true and a null third argument and wrapped by V1.l_2.d
        // with no further steps.
        return V1.l_2.d(this.handler.buildConfirmMessage(authRequest, true, null));
    }

    @Override
    public final V1.l_2 buildDeviceResponse(SecurityContext sessionSecurityContext, ServerMessage serverMessage) {
        if (serverMessage.hasWhatIdentify()) {
            KeyExchange identifyDeviceData = serverMessage.getWhatIdentify().getUnknownDevice();
            KeyManager keyManager = this.handler;
            sessionSecurityContext.identityKeys = keyManager.generateEcKeyPair();
            sessionSecurityContext.setSecret(identifyDeviceData.getPublicKey());

            byte[] ticket;
            ByteString initVector = identifyDeviceData.getInitVector();
            if (initVector != null) {
                ticket = initVector.v();
            } else {
                ticket = null;
            }
            sessionSecurityContext.ticket = ticket;
            // prepareKey takes the context's sharedSecret field, read after setSecret has run,
            // whereas buildAuthResponse passes the peer key bytes.
            i2.d createCryptoContextTask = prepareKey(sessionSecurityContext.sharedSecret);
            AuthProtoMapper prepareSakCommand = new AuthProtoMapper(sessionSecurityContext, 2);

            V1.l_2 createSharedSecretTask = (V1.l_2) keyManager.createSharedSecret(sessionSecurityContext, false);
            FunctionAdapter extractSecureData = new FunctionAdapter(8);

            // V1.l_2.o receives key preparation followed by AuthProtoMapper mode 2, the
            // shared-secret task and FunctionAdapter(8); ResultHandler mode 0 comes last.
            V1.l_2 combinedTask = V1.l_2.o(new i2.h_2(createCryptoContextTask, prepareSakCommand, 1), createSharedSecretTask, extractSecureData);
            ResultHandler createJson = new ResultHandler(this, 0);
            return new i2.h_2(combinedTask, createJson, 2);
        } else if (serverMessage.hasWhatCertificate()) {
            return V1.l_2.d(DeviceInfoHolder.fromRequest(serverMessage, false));
        }
        return StringUtils.failure("Not supported");
    }

    @Override
    public final V1.l_2 buildRequestAck(SecurityContext sessionSecurityContext, ServerMessage serverMessage) {
        // Identify messages are accepted only when they carry an unknownDevice entry, giving
        // V1.l_2.d(true); otherwise the result has code 206. Anything that is neither identify nor
        // certificate gets code 1.
        if (serverMessage.hasWhatIdentify()) {
            if (serverMessage.getWhatIdentify().hasUnknownDevice()) {
                return V1.l_2.d(true);
            }
            ErrorCode errorCode = ErrorCode.NONE;
            return V1.l_2.c(new ErrorWithCode("Parameter is invalid", (short) 206));
        } else if (serverMessage.hasWhatCertificate()) {
            byte[] publicKey = sessionSecurityContext.getPublicKey();
            ByteString deviceCertification = serverMessage.getWhatCertificate().getDeviceCertification();
            // A certificate acknowledgement verifies the certification against the session public
            // key, then passes through FunctionAdapter(21) and ResultHandler mode 1.
            CertificateVerifier certificateVerifier = new CertificateVerifier(this, deviceCertification, publicKey, 1);

            i2.j_2 verifyTask = new h2.l_2(3, certificateVerifier).k(s2.f_2.c);
            FunctionAdapter extractSecureData = new FunctionAdapter(21);
            i2.h_2 chain = new i2.h_2(verifyTask, extractSecureData, 1);
            ResultHandler prepareSakCommand = new ResultHandler(this, 1);
            return new i2.h_2(chain, prepareSakCommand, 2);
        }
        ErrorCode errorCode = ErrorCode.NONE;
        return V1.l_2.c(new ErrorWithCode("Not supported", (short) 1));
    }

    /**
     * Shared by both response paths: DispatchingTask mode 1 gets this provider and the key bytes,
     * then the chain runs FunctionAdapter(22) and ends with ResultHandler mode 2.
     */
    public final i2.d prepareKey(byte[] keyBytes) {

        DispatchingTask dispatchingTask = new DispatchingTask(1, this, keyBytes);
        h2.l_2 source = new h2.l_2(3, dispatchingTask);

        FunctionAdapter extractSecureData = new FunctionAdapter(22);
        i2.h_2 keyStep = new i2.h_2(source, extractSecureData, 1);

        i2.j_2 createCryptoContextTask = keyStep.k(s2.f_2.c);
        ResultHandler prepareSakCommand = new ResultHandler(this, 2);
        return new i2.d(createCryptoContextTask, prepareSakCommand, 3);
    }
}
