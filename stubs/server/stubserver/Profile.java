// Part of the stand-in backend (see EduServer): profile, password, email, picture and account deletion.
package stubserver;

class Profile {

    static void register(EduServer server) {
    }
}
