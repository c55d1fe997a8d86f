// Part of the stand-in backend (see EduServer): questions and answers.
package stubserver;

class Questions {

    static void register(EduServer server) {
    }
}
