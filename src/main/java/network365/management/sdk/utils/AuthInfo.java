/*
 * Holds a login and password pair set once by the constructor; with no setters, callers can only
 * read them back.
 */
package network365.management.sdk.utils;

/**
 * A user's login and password.
 */
public class AuthInfo
{
    private String login;
    private String password;

    public AuthInfo(String login, String password)
    {
        this.login = login;
        this.password = password;
    }

    public String getLogin()
    {
        return login;
    }

    public String getPassword()
    {
        return password;
    }
}
