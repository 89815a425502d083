package co.valmera.app.utils;

/**
 * App-wide constants and enums shared by the screens, presenters and models.
 */
public class AppConstants {

    public enum STATUS {
        NO(0), YES(1), INVALID(-1);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ROLE_TYPE {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        ROLE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Device attestation outcomes as the attestation check reports them.
     */
    public enum ATTESTATION_STATUS {
        PENDING(0), VERIFIED(1), EMULATOR(2);

        private final int value;

        ATTESTATION_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LoggedInMode {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1);

        private final int type;

        LoggedInMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
