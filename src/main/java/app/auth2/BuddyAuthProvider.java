/*
 * Builds the buddy-device steps of device authentication. Each overridden entry point reads the
 * buddyDevice entry of a device message, loads the peer public key into the session's
 * SecurityContext, and composes task chains of cloud checks, a stored buddy-certificate lookup and
 * shared-secret creation through the handler KeyManager. buildSignedRequest gathers the account
 * id, an access token and a cloud response for the session's own public key. verifyBuddyParams
 * checks the peer's fingerprint, key, signature and certification. The challenge and
 * device-response paths assign fresh identityKeys before buildSignedRequest reads the context's
 * public key.
 */
package app.auth2;

import app.ble.FunctionAdapter;
import app.config.AppConfig;
import app.connection.TaskDispatcher;
import app.connection.TaskDispatcher2;
import app.device.proto.AuthCertificate;
import app.device.proto.CommandResponse;
import app.device.proto.DeviceInfo3;
import app.device.proto.ServerMessage;
import app.device2.BuddyCertificateRepository;
import app.device2.CloudMdeRepository;
import app.device2.CloudMdeTask;
import app.device2.RepositoryFunctions;
import app.error.ErrorCode;
import app.mde.device.SecurityContext;
import app.netutil.NetworkUtil;
import app.lifecycle.ManagedResource;
import app.repository.MdeKeyRepository;
import app.protocol.AuthRequest;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;
import app.util.StringUtil;
import auth.token.SharedKeyRepository;
import com.google.protobuf.ByteString;
import wifi.p2p.P2pOperation;

public final class BuddyAuthProvider extends ProtocolHandlerBase {

    /**
     * verifyBuddyParams casts this to BuddyCertificateRepository, so any other resource makes that
     * call throw ClassCastException.
     */
    public final ManagedResource deviceCredential;
    /**
     * buildSignedRequest and verifyBuddyParams cast this to CloudMdeRepository; any other
     * implementation throws ClassCastException there.
     */
    public final MdeKeyRepository signInClient;

    public BuddyAuthProvider(PbProtocolConverter pbProtocolConverter, ManagedResource managedResource, MdeKeyRepository signInClient, String label) {
        super(pbProtocolConverter, 2);
        this.deviceCredential = managedResource;
        this.signInClient = signInClient;
        // Log prefix read by BuddyAuthCallback; for example, label "A" gives "BuddyAuth(A)".
        this.tag = "BuddyAuth(" + label + ")";
    }

    @Override
    public final V1.l_2 buildAuthResponse(AuthRequest authRequest, CommandResponse getDeviceCertificateResponse) {
        app.device.proto.DeviceInfo3 identifyDeviceResponse = getDeviceCertificateResponse.getWhatIdentify();
        AuthCertificate getTokenResponse = identifyDeviceResponse.getBuddyDevice();
        if (identifyDeviceResponse.hasBuddyDevice()) {
            SecurityContext sessionSecurityContext = authRequest.securityContext;
            // The peer key is set before the shared-secret task is built from this same context
            // below.
            sessionSecurityContext.setSecret(getTokenResponse.getPublicKey());

            // V1.l_2.o receives the buddy verification, the shared-secret task fed to
            // TaskDispatcher(24) with this provider and the request, and FunctionAdapter(5).
            V1.l_2 buddyParamsVerifyTask = verifyBuddyParams(identifyDeviceResponse, getTokenResponse);
            V1.l_2 createSharedSecretTask = (V1.l_2) this.handler.createSharedSecret(sessionSecurityContext, false);
            TaskDispatcher dispatcher = new TaskDispatcher(24, this, authRequest);
            i2.h_2 sharedSecretStep = new i2.h_2(createSharedSecretTask, dispatcher, 0);
            FunctionAdapter extractSecureData = new FunctionAdapter(5);
            return V1.l_2.o(buddyParamsVerifyTask, sharedSecretStep, extractSecureData);
        }
        // Without a buddy entry no context field is changed and V1.l_2.c gets an
        // IllegalArgumentException.
        return V1.l_2.c(new IllegalArgumentException("fail to get BuddyDevice"));
    }

    @Override
    public final V1.l_2 buildAuthChallenge(AuthRequest authRequest) {
        SecurityContext sessionSecurityContext = authRequest.securityContext;

        KeyManager keyManager = this.handler;
        sessionSecurityContext.identityKeys = keyManager.generateEcKeyPair();
        SharedKeyRepository sharedKeyRepository = keyManager.sharedKeyRepository;
        byte[] random;
        // Ticket length depends on flag 256: 32 random bytes when it is clear, 16 when it is set.
        if (!authRequest.hasFlag(256)) {
            random = sharedKeyRepository.generateRandomBytes(32);
        } else {
            random = sharedKeyRepository.generateRandomBytes(16);
        }
        sessionSecurityContext.ticket = random;

        V1.l_2 buildAckRequestTask = buildSignedRequest(sessionSecurityContext);
        i2.h_2 chain = new i2.h_2(buildAckRequestTask, new TaskDispatcher2(this, authRequest, sessionSecurityContext, 11), 1);
        return chain;
    }

    @Override
    public final V1.l_2 buildDeviceResponse(SecurityContext sessionSecurityContext, ServerMessage serverMessage) {
        byte[] ticket;
        DeviceInfo3 identifyDeviceResponse = serverMessage.getWhatIdentify();
        if (identifyDeviceResponse.hasBuddyDevice()) {
            AuthCertificate getTokenResponse = identifyDeviceResponse.getBuddyDevice();

            KeyManager keyManager = this.handler;
            sessionSecurityContext.identityKeys = keyManager.generateEcKeyPair();
            sessionSecurityContext.setSecret(getTokenResponse.getPublicKey());

            ByteString initVector = getTokenResponse.getInitVector();
            // ticket is null only when getInitVector returns null; otherwise it is whatever
            // initVector.v() returns.
            if (initVector != null) {
                ticket = initVector.v();
            } else {
                ticket = null;
            }
            sessionSecurityContext.ticket = ticket;

            // buildSignedRequest reads the context's public key after the new key pair is
            // assigned, and the shared-secret task uses the secret set from the peer key.
            V1.l_2 chain = buildSignedRequest(sessionSecurityContext);
            // V1.l_2.o receives three inputs: the signed request followed by FunctionAdapter(7),
            // the shared-secret task and FunctionAdapter(8). The result is then passed through
            // FunctionAdapter(9).
            V1.l_2 prepareSakCommand = V1.l_2.o(new i2.h_2(chain, new FunctionAdapter(7), 1),
                    keyManager.createSharedSecret(sessionSecurityContext, false),
                    new FunctionAdapter(8));
            return new i2.h_2(prepareSakCommand, new FunctionAdapter(9), 2);
        }
        ErrorCode errorCode = ErrorCode.NONE;
        return V1.l_2.c(new ErrorWithCode("Not supported", (short) 206));
    }

    @Override
    public final V1.l_2 buildRequestAck(SecurityContext sessionSecurityContext, ServerMessage serverMessage) {
        DeviceInfo3 sendIdentifyCommandResponse = serverMessage.getWhatIdentify();
        if (sendIdentifyCommandResponse.hasBuddyDevice()) {
            V1.l_2 verifyBuddyParams = verifyBuddyParams(sendIdentifyCommandResponse, sendIdentifyCommandResponse.getBuddyDevice());
            FunctionAdapter transformAuthSession = new FunctionAdapter(6);
            i2.h_2 verifyStep = new i2.h_2(verifyBuddyParams, transformAuthSession, 1);
            BuddyAuthCallback returnNull = new BuddyAuthCallback(this);
            return new i2.h_2(verifyStep, returnNull, 2);
        }
        ErrorCode errorCode = ErrorCode.NONE;
        StringBuilder sb = new StringBuilder("Not supported ");
        sb.append(sendIdentifyCommandResponse.getValueCase());
        // The rejection names the identify variant: "Not supported " followed by the
        // getValueCase() value, with code 206.
        return V1.l_2.c(new ErrorWithCode(sb.toString(), (short) 206));
    }

    /**
     * Collects three inputs for TaskDispatcher(23), which holds this provider and the context: the
     * account id task, an access-token task and a cloud request keyed on the context's public key.
     * V1.l_2.n takes all three together.
     */
    public final V1.l_2 buildSignedRequest(SecurityContext sessionSecurityContext) {

        CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.signInClient;

        V1.l_2 getAccountIdTask = (V1.l_2) cloudMdeRepository.getAccountId();
        V1.l_2 tokenTask;
        // Token source: not signed in gives SimpleNameException "Not sign in". A cached token is
        // used as is. Otherwise CloudMdeTask(2) and CloudMdeTask(3) are chained with the
        // CLOUD_REQUEST timeout and time unit, and f("") is applied at the end.
        if (!cloudMdeRepository.signedIn) {
            tokenTask = V1.l_2.c(new SimpleNameException("Not sign in"));
        } else {
            String token = cloudMdeRepository.cachedToken;
            if (token != null) {
                tokenTask = V1.l_2.d(token);
            } else {
                CloudMdeTask getAccessToken = new CloudMdeTask(cloudMdeRepository, 2);
                V1.l_2 task = new h2.l_2(1, getAccessToken).k(s2.f_2.c);
                AppConfig config = AppConfig.CLOUD_REQUEST;
                i2.b_2 lock = task.l(config.timeout, config.timeUnit, s2.f_2.b);
                CloudMdeTask setAccessToken = new CloudMdeTask(cloudMdeRepository, 3);
                i2.d setTokenStep = new i2.d(lock, setAccessToken, 3);
                RepositoryFunctions concat = new RepositoryFunctions(2);
                tokenTask = new i2.d(setTokenStep, concat, 1).f("");
            }
        }

        // ProtocolCallback mode 4 gets the repository and this session's public key; the chain
        // gets the CLOUD_REQUEST timeout values, RepositoryFunctions(1) and f with an empty array.
        byte[] getTokenResponse = sessionSecurityContext.getPublicKey();
        ProtocolCallback getPublicKey = new ProtocolCallback(4, cloudMdeRepository, getTokenResponse);
        V1.l_2 task = new h2.l_2(1, getPublicKey).k(s2.f_2.c);
        AppConfig config = AppConfig.CLOUD_REQUEST;
        i2.b_2 timedTask = task.l(config.timeout, config.timeUnit, s2.f_2.b);
        RepositoryFunctions requestToken = new RepositoryFunctions(1);
        V1.l_2 getCloudAuthTask = new i2.d(timedTask, requestToken, 1).f(new byte[0]);
        TaskDispatcher attachCloudAuth = new TaskDispatcher(23, this, sessionSecurityContext);
        return V1.l_2.n(getAccountIdTask, tokenTask, getCloudAuthTask, attachCloudAuth);
    }

    /**
     * The peer must supply a fingerprint, public key, signature and non-empty certification before
     * any cloud or repository call is built. If one is missing, V1.l_2.c gets an
     * IllegalArgumentException.
     */
    public final V1.l_2 verifyBuddyParams(app.device.proto.DeviceInfo3 deviceInfo, AuthCertificate buddyDevice) {
        String deviceId = NetworkUtil.protoToString(deviceInfo.getDeviceId());
        byte[] publicKey = NetworkUtil.toByteArrayOrNull(buddyDevice.getPublicKey());
        byte[] signature = NetworkUtil.toByteArrayOrNull(buddyDevice.getSignature());
        ByteString jwtTokenProto = buddyDevice.getDeviceCertification();
        String jwtToken;
        // A null or empty certification becomes "", which the check below rejects.
        if (jwtTokenProto != null && !jwtTokenProto.isEmpty()) {
            jwtToken = jwtTokenProto.x();
        } else {
            jwtToken = "";
        }
        // The hex form of the fingerprint is used with the device id to look up the stored buddy
        // certificate.
        String brand = StringUtil.toHex(NetworkUtil.toByteArrayOrNull(buddyDevice.getFingerprint()));
        if (brand.isEmpty() || publicKey == null || jwtToken.isEmpty() || signature == null) {
            return V1.l_2.c(new IllegalArgumentException("fail to get buddy parameter"));
        }

        CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) this.signInClient;

        // RepositoryTask mode 5 gets the key, signature and certification. Its chain uses the
        // CLOUD_REQUEST timeout values and RepositoryFunctions(4), and ends with f(false).
        RepositoryTask task = new RepositoryTask(cloudMdeRepository, publicKey, signature, jwtToken, 5);

        V1.l_2 retry = new h2.l_2(1, task).k(s2.f_2.c);
        AppConfig config = AppConfig.CLOUD_REQUEST;
        i2.b_2 stage2 = retry.l(config.timeout, config.timeUnit, s2.f_2.b);
        RepositoryFunctions verifyOwnership = new RepositoryFunctions(4);

        h2.D_2 stage3 = new i2.d(stage2, verifyOwnership, 1).f(false);

        V1.l_2 timeoutTask = (V1.l_2) ((BuddyCertificateRepository) this.deviceCredential).getBuddyCertificate(deviceId, brand);

        // P2pOperation gets the same certification string sent to the cloud, so both branches work
        // from one value.
        P2pOperation checkDeviceExist = new P2pOperation(jwtToken, 3);

        i2.h_2 verifyBuddyCertificateChain = new i2.h_2(timeoutTask, checkDeviceExist, 1);

        FunctionAdapter combine = new FunctionAdapter(10);
        // Both branches and FunctionAdapter(10) go to V1.l_2.o; a BuddyAuthCallback, which logs
        // under this provider's tag, is attached afterwards.
        V1.l_2 combinedTask = V1.l_2.o(stage3, verifyBuddyCertificateChain, combine);
        BuddyAuthCallback afterCheck = new BuddyAuthCallback(this);
        i2.d callChain = new i2.d(combinedTask, afterCheck, 1);
        return callChain;
    }
}
