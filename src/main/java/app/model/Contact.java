package app.model;

/**
 * A forum user's profile. As UserDetailFragment uses it: city holds the username, address the uid,
 * name the avatar URL, email the group text and phone the registration text.
 */
public class Contact {

    private String name;
    private String email;
    private String phone;
    private String city;
    private String address;

    public Contact() {
    }

    public Contact(String city, String address) {
        this.city = city;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
